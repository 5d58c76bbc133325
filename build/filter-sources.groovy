// Copies the source roots into one folder for kapt, kotlinc and javac, leaving out the files that
// build/excluded-sources.txt names (one glob a line, relative to the source root; '#' starts a comment).
import java.nio.file.*

def out = new File(outDir.toString())
def patterns = new File(listFile.toString()).readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def fs = FileSystems.default
def matchers = patterns.collect { fs.getPathMatcher('glob:' + it) }
def wanted = [:]
sourceRoots.toString().split(',').each { rootPath ->
  def root = new File(rootPath.trim())
  if (!root.exists()) return
  root.eachFileRecurse { f ->
    if (!f.isFile() || !(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
    def rel = root.toPath().relativize(f.toPath())
    if (matchers.any { it.matches(rel) }) return
    wanted[rel.toString()] = f
  }
}
if (out.exists()) out.eachFileRecurse { f -> if (f.isFile() && !wanted.containsKey(out.toPath().relativize(f.toPath()).toString())) f.delete() }
wanted.each { rel, f ->
  def t = new File(out, rel)
  if (t.exists() && t.length() == f.length() && t.lastModified() == f.lastModified()) return
  t.parentFile.mkdirs(); t.bytes = f.bytes; t.setLastModified(f.lastModified())
}
log.info("filter-sources: ${wanted.size()} files in the build, ${patterns.size()} patterns left out")
