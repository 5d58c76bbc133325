// Resolves the graph of the AAR roots declared in android-libs/pom.xml the way Gradle would (highest version wins,
// Gradle .module component links and dependency constraints raise floors, dependencyManagement pins win), then
// unpacks the classes of every AAR (and plain jar Maven does not already give) into target/classes (main) or
// target/test-classes (test-only), and copies each AAR's res/, assets/, manifest and R.txt for aapt.
// Bound by gmavenplus: project, session, log, outDir, neverBundle.
import groovy.json.JsonSlurper
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.security.MessageDigest
import java.util.zip.ZipFile

def repoSystem = session.container.lookup(org.eclipse.aether.RepositorySystem)
def repoSession = session.repositorySession
def remotes = project.remoteProjectRepositories
def out = new File(outDir.toString())
out.mkdirs()

def pins = [:]
(project.dependencyManagement?.dependencies ?: []).each { pins["${it.groupId}:${it.artifactId}".toString()] = it.version }
def never = (neverBundle?.toString() ?: '').split(',').collect { it.trim() }.findAll { it } as Set
def mavenGAs = project.artifacts.findAll { it.type != 'aar' }.collect { "${it.groupId}:${it.artifactId}".toString() } as Set

def cleanVersion = { String v -> v == null ? null : v.replaceAll(/^\[([^,\]]+)\]$/, '$1').replaceAll(/^\[([^,]+),.*$/, '$1') }
def newer = { String a, String b -> a == null ? b : (b == null ? a : (new ComparableVersion(b) > new ComparableVersion(a) ? b : a)) }

def fetch = { String g, String a, String v, String ext, String cls = '' ->
  try {
    def req = new ArtifactRequest(new DefaultArtifact(g, a, cls, ext, v), remotes, null)
    return repoSystem.resolveArtifact(repoSession, req).artifact.file
  } catch (Exception e) { return null }
}

def descriptors = [:]
def describe = { String g, String a, String v ->
  def key = "$g:$a:$v".toString()
  if (!descriptors.containsKey(key)) {
    def res = repoSystem.readArtifactDescriptor(repoSession, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, '', 'pom', v), remotes, null))
    def pom = fetch(g, a, v, 'pom')
    def packaging = 'jar'
    if (pom != null) { def m = (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/); if (m.find()) packaging = m.group(1) }
    def module = null
    def mf = fetch(g, a, v, 'module')
    if (mf != null) { try { module = new JsonSlurper().parse(mf) } catch (Exception ignored) {} }
    descriptors[key] = [deps: res.dependencies, packaging: packaging, module: module]
  }
  descriptors[key]
}

// roots
def roots = [:]   // ga -> [version, scope]
project.dependencies.findAll { it.type == 'aar' }.each { roots["${it.groupId}:${it.artifactId}".toString()] = [it.version, it.scope] }

def chosen = [:]      // ga -> version
def floors = [:]      // ga -> version
def edges = [:]       // ga -> set of ga
def exclusionsOf = [:] // ga -> set of "g:a" patterns (first path)
def platformOf = [:]  // KMP root ga -> platform ga (android or jvm)

def rounds = 0
while (true) {
  rounds++
  def before = chosen.clone()
  chosen.clear(); edges.clear(); exclusionsOf.clear()
  def requested = [:]
  roots.each { ga, vs -> requested[ga] = vs[0] }
  def queue = new ArrayDeque(roots.keySet())
  def seen = [] as Set
  def versionOf = { String ga ->
    def v = requested[ga]
    v = newer(v, floors[ga])
    if (before[ga]) v = newer(v, before[ga])
    if (pins[ga]) v = pins[ga]
    v
  }
  while (!queue.isEmpty()) {
    String ga = queue.poll()
    if (!seen.add(ga)) continue
    def v = versionOf(ga)
    chosen[ga] = v
    def (g, a) = ga.split(':')
    def d = describe(g, a, v)
    def excl = exclusionsOf[ga] ?: ([] as Set)
    def kids = [] as Set
    d.deps.each { dep ->
      def art = dep.artifact
      def scope = dep.scope ?: 'compile'
      if (!(scope in ['compile', 'runtime', ''])) return
      if (dep.optional) return
      def kga = "${art.groupId}:${art.artifactId}".toString()
      if (excl.contains(kga) || excl.contains("${art.groupId}:*".toString()) || excl.contains('*:*')) return
      def kv = cleanVersion(art.baseVersion ?: art.version)
      requested[kga] = newer(requested[kga], kv)
      if (!exclusionsOf.containsKey(kga)) {
        exclusionsOf[kga] = (excl + dep.exclusions.collect { "${it.groupId}:${it.artifactId}".toString() }) as Set
      }
      kids << kga
    }
    def mod = d.module
    if (mod != null) {
      if (mod.component?.module && "${mod.component.group}:${mod.component.module}" != ga) {
        def rga = "${mod.component.group}:${mod.component.module}".toString()
        floors[rga] = newer(floors[rga], mod.component.version?.toString())
      }
      def pick = null
      mod.variants?.each { var ->
        def plat = var.attributes?.get('org.jetbrains.kotlin.platform.type')
        if (var['available-at'] && (plat == 'androidJvm' || (plat == 'jvm' && pick == null))) pick = var['available-at']
        var.dependencyConstraints?.each { c ->
          def cga = "${c.group}:${c.module}".toString()
          def cv = c.version?.requires ?: c.version?.strictly
          if (cv) floors[cga] = newer(floors[cga], cleanVersion(cv.toString()))
        }
      }
      if (pick != null) {
        def pga = "${pick.group}:${pick.module}".toString()
        platformOf[ga] = pga
        requested[pga] = newer(requested[pga], pick.version.toString())
        kids << pga
      }
    }
    edges[ga] = kids
    kids.each { if (!seen.contains(it)) queue.add(it) }
  }
  seen.each { chosen[it] = versionOf(it) }
  if (chosen == before || rounds > 6) break
}
log.info("resolve-aars: ${chosen.size()} nodes in ${rounds} rounds")

// main = reachable from main roots; test = the rest
def reach = { Collection start ->
  def s = [] as Set; def q = new ArrayDeque(start)
  while (!q.isEmpty()) { def x = q.poll(); if (s.add(x)) edges[x]?.each { q.add(it) } }
  s
}
def mainSet = reach(roots.findAll { it.value[1] != 'test' }.keySet())
def testSet = reach(roots.keySet()) - mainSet

// topological order: dependents before their dependencies (resource priority)
def order = []
def state = [:]
def visit
visit = { String ga ->
  if (state[ga]) return
  state[ga] = 1
  edges[ga]?.each { visit(it) }
  order << ga
}
roots.keySet().each { visit(it) }
order = order.reverse()

def listing = order.collect { ga -> "${mainSet.contains(ga) ? 'main' : 'test'}\t$ga:${chosen[ga]}\t${descriptors["$ga:${chosen[ga]}".toString()].packaging}" }.join('\n')
def scriptText = new File(project.basedir.parentFile, 'build/resolve-aars.groovy').text
def digest = MessageDigest.getInstance('SHA-256').digest((listing + never.toString() + mavenGAs.toString() + scriptText).bytes).encodeHex().toString()
def stamp = new File(out, 'stamp.txt')
def classesDir = new File(project.build.outputDirectory)
def testClassesDir = new File(project.build.testOutputDirectory)
if (stamp.exists() && stamp.text == digest && new File(classesDir, 'META-INF').exists()) {
  log.info('resolve-aars: up to date')
  return
}
out.deleteDir(); out.mkdirs()
classesDir.deleteDir(); testClassesDir.deleteDir(); classesDir.mkdirs(); testClassesDir.mkdirs()

def services = [main: [:], test: [:]]
def failures = []
def nodes = []
def libs = []
def written = [main: [] as Set, test: [] as Set]
def unpackJar = { File jar, File dest, String scope, String tag ->
  new ZipFile(jar).withCloseable { zf ->
    zf.entries().each { e ->
      if (e.isDirectory()) return
      def name = e.name
      if (name.startsWith('META-INF/services/')) {
        services[scope].computeIfAbsent(name) { new StringBuilder() }.append(new String(zf.getInputStream(e).readAllBytes(), 'UTF-8')).append('\n')
        return
      }
      if (name.matches('META-INF/.*\\.(SF|RSA|DSA)') || name == 'META-INF/MANIFEST.MF' || name == 'module-info.class' || name.startsWith('META-INF/versions/')) return
      if (name.endsWith('.kotlin_module') && written[scope].contains(name)) name = name.replace('.kotlin_module', "_${tag}.kotlin_module")
      if (!written[scope].add(name)) return
      def f = new File(dest, name); f.parentFile.mkdirs()
      f.bytes = zf.getInputStream(e).readAllBytes()
    }
  }
}
int n = 0
order.each { ga ->
  def v = chosen[ga]
  def (g, a) = ga.split(':')
  def d = descriptors["$ga:$v".toString()]
  def scope = mainSet.contains(ga) ? 'main' : 'test'
  def dest = scope == 'main' ? classesDir : testClassesDir
  if (platformOf.containsKey(ga)) { nodes << "$scope\t$ga:$v\tkmp-root -> ${platformOf[ga]}"; return }
  if (d.packaging == 'pom') { nodes << "$scope\t$ga:$v\tpom"; return }
  def exts = d.packaging == 'aar' ? ['aar', 'jar'] : ['jar', 'aar']
  File f = null; String ext = null
  for (x in exts) { f = fetch(g, a, v, x); if (f != null) { ext = x; break } }
  if (f == null) { failures << "$ga:$v (${d.packaging})"; return }
  def tag = "${g}_${a}".replaceAll(/[^A-Za-z0-9_]/, '_')
  if (ext == 'jar') {
    if (mavenGAs.contains(ga) || never.contains(ga)) { nodes << "$scope\t$ga:$v\tleft to maven"; return }
    unpackJar(f, dest, scope, tag); nodes << "$scope\t$ga:$v\tjar bundled"; return
  }
  def libDir = new File(out, String.format('%03d-%s', n++, tag))
  libDir.mkdirs()
  String pkg = ''
  new ZipFile(f).withCloseable { zf ->
    zf.entries().each { e ->
      if (e.isDirectory()) return
      def name = e.name
      if (name == 'classes.jar' || (name.startsWith('libs/') && name.endsWith('.jar'))) {
        def tmp = File.createTempFile('aar', '.jar'); tmp.bytes = zf.getInputStream(e).readAllBytes()
        unpackJar(tmp, dest, scope, tag + (name == 'classes.jar' ? '' : '_' + name.replaceAll(/\W/, '_'))); tmp.delete()
      } else if (name.startsWith('res/') || name.startsWith('assets/') || name == 'AndroidManifest.xml' || name == 'R.txt') {
        def t = new File(libDir, name); t.parentFile.mkdirs(); t.bytes = zf.getInputStream(e).readAllBytes()
      }
    }
  }
  def mf = new File(libDir, 'AndroidManifest.xml')
  if (mf.exists()) { def m = (mf.text =~ /package\s*=\s*"([^"]+)"/); if (m.find()) pkg = m.group(1) }
  libs << "$scope\t$ga:$v\t$pkg\t${libDir.name}"
  nodes << "$scope\t$ga:$v\taar"
}
services.each { scope, map ->
  map.each { name, sb ->
    def f = new File(scope == 'main' ? classesDir : testClassesDir, name); f.parentFile.mkdirs()
    f.text = sb.toString().readLines().findAll { it.trim() && !it.trim().startsWith('#') }.unique().join('\n') + '\n'
  }
}
new File(out, 'libs.tsv').text = libs.join('\n') + '\n'
new File(out, 'nodes.txt').text = nodes.join('\n') + '\n'
if (failures) throw new IllegalStateException('resolve-aars: could not fetch ' + failures.join(', '))
stamp.text = digest
log.info("resolve-aars: ${libs.size()} AARs, ${nodes.count { it.contains('jar bundled') }} bundled jars")
