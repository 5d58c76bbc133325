// Compiles the app's res/ and manifest together with the libraries' resources (from android-libs) with Debian's
// aapt v1 against framework-res.apk, into R.java for the app and each library package, a resource apk and the
// merged manifest Robolectric loads. Bound by gmavenplus: project, log and the properties in app/pom.xml.
import java.security.MessageDigest
import java.util.zip.ZipFile

def libsDirF = new File(libsDir.toString())
def work = new File(workDir.toString()); work.mkdirs()
def rOut = new File(rDir.toString())
def aapt = aaptPath.toString()
def fwRes = frameworkRes.toString()
def pkgName = customPackage.toString()

def run = { List cmd, File logFile ->
  def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
  def text = p.inputStream.text
  p.waitFor()
  def kept = text.readLines().findAll { !(it =~ /entry count inconsistent|Package not found for resource #01|ResourceType W|^\s*$/) }
  logFile.text = cmd.join(' ') + '\n' + kept.join('\n') + '\n'
  if (p.exitValue() != 0) throw new IllegalStateException("aapt failed (${logFile}):\n" + kept.takeRight(40).join('\n'))
  text
}
def sha = { String s -> MessageDigest.getInstance('SHA-256').digest(s.getBytes('UTF-8')).encodeHex().toString() }
def treeState
treeState = { File dir -> dir.exists() ? dir.listFiles().sort { it.name }.collect { f -> f.isDirectory() ? f.name + '{' + treeState(f) + '}' : "${f.name}:${f.length()}:${f.lastModified()}" }.join(',') : '' }
def scriptText = new File(project.basedir.parentFile, 'build/aapt.groovy').text

// 1. android attributes and values newer than framework-res.apk (API 29), from the android-all jar
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def extraApk = new File(work, "framework-extra-${sha(androidAll.name + scriptText).take(12)}.apk")
if (!extraApk.exists()) {
  def known = [] as Set
  run([aapt, 'dump', 'resources', fwRes], new File(work, 'framework-dump.txt'))
  new File(work, 'framework-dump.txt').eachLine { l ->
    def m = (l =~ /spec resource 0x[0-9a-f]+ android:(\w+)\/(\S+):/)
    if (m.find()) known << "${m.group(1)}/${m.group(2).replace('.', '_')}".toString()
  }
  def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
  def values = new StringBuilder(); def pub = new StringBuilder()
  def formats = 'reference|string|integer|boolean|color|float|dimension|fraction'
  ['attr', 'color', 'dimen', 'string', 'bool', 'id', 'drawable', 'integer', 'array'].each { type ->
    def cls = Class.forName("android.R\$$type", false, loader)
    cls.fields.each { f ->
      if (f.type != int.class) return
      int id = f.getInt(null)
      if ((id >>> 24) != 0x01 || ((id >>> 16) & 0xff) == 0xb7 || known.contains("$type/${f.name}".toString())) return
      def n = f.name
      switch (type) {
        case 'attr': values << "<attr name=\"$n\" format=\"$formats\"/>\n"; break
        case 'color': values << "<color name=\"$n\">#ff000000</color>\n"; break
        case 'dimen': values << "<dimen name=\"$n\">0dp</dimen>\n"; break
        case 'string': values << "<string name=\"$n\">$n</string>\n"; break
        case 'bool': values << "<bool name=\"$n\">false</bool>\n"; break
        case 'id': values << "<item type=\"id\" name=\"$n\"/>\n"; break
        case 'drawable': values << "<drawable name=\"$n\">#00000000</drawable>\n"; break
        case 'integer': values << "<integer name=\"$n\">0</integer>\n"; break
        case 'array': values << "<array name=\"$n\"></array>\n"; break
      }
      pub << "<public type=\"$type\" name=\"$n\" id=\"${String.format('0x%08x', id)}\"/>\n"
    }
  }
  def fx = new File(work, 'framework-extra'); fx.deleteDir(); new File(fx, 'res/values').mkdirs()
  new File(fx, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
  new File(fx, 'res/values/values.xml').text = "<resources>\n$values</resources>\n"
  new File(fx, 'res/values/public.xml').text = "<resources>\n$pub</resources>\n"
  run([aapt, 'package', '-f', '-x', '-M', new File(fx, 'AndroidManifest.xml'), '-S', new File(fx, 'res'), '-F', extraApk],
      new File(work, 'framework-extra-command.txt'))
}

// 2. library resources rewritten for aapt v1
def libs = new File(libsDirF, 'libs.tsv').readLines().findAll { it.trim() }.collect { it.split('\t') }
def libres = new File(work, 'libres')
def libStamp = new File(work, 'libres.stamp')
def libKey = sha(new File(libsDirF, 'libs.tsv').text + scriptText)
if (!libStamp.exists() || libStamp.text != libKey) {
  libres.deleteDir(); libres.mkdirs()
  def macros = [:]
  libs.each { l ->
    def r = new File(libsDirF, l[3] + '/res')
    if (!r.exists()) return
    r.eachFileRecurse { f ->
      if (f.isFile() && f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
        (f.text =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
    }
  }
  def expand
  expand = { String s, int depth = 0 ->
    if (depth > 10 || !s.contains('@macro/')) return s
    expand(s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }, depth + 1)
  }
  def fixStyleable = { String body ->
    def names = [] as Set
    body = body.replaceAll(/(?s)<attr\b([^>]*?)(\/>|>(.*?)<\/attr>)/) { all, attrs, end, inner ->
      def n = (attrs =~ /name="([^"]+)"/)[0][1]
      if (!names.add(n)) return ''
      n.startsWith('android:') ? all.replaceAll(/\s+format="[^"]*"/, '') : all
    }
    body
  }
  libs.each { l ->
    def src = new File(libsDirF, l[3] + '/res')
    if (!src.exists()) return
    def dst = new File(libres, l[3])
    src.eachFileRecurse { f ->
      if (!f.isFile()) return
      def rel = src.toPath().relativize(f.toPath()).toString()
      def t = new File(dst, rel); t.parentFile.mkdirs()
      if (!f.name.endsWith('.xml')) { t.bytes = f.bytes; return }
      def s = f.getText('UTF-8')
      if (f.parentFile.name.startsWith('values')) {
        s = s.replaceAll(/(?s)<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
        s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        s = s.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
        s = s.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item type="dimen" name="$1" format="fraction">$2</item>')
        s = s.replaceAll(/(?s)(<declare-styleable[^>]*>)(.*?)(<\/declare-styleable>)/) { all, a, b, c -> a + fixStyleable(b) + c }
      } else {
        s = s.replace('="@id/', '="@+id/')
      }
      t.setText(expand(s), 'UTF-8')
    }
  }
  libStamp.text = libKey
}

// 3. merged manifest: the app's plus the libraries' activities
def appManifest = new File(manifest.toString())
def merged = new File(work, 'AndroidManifest.xml')
def activities = new StringBuilder()
libs.each { l ->
  def mf = new File(libsDirF, l[3] + '/AndroidManifest.xml')
  if (!mf.exists()) return
  (mf.getText('UTF-8') =~ /(?s)<activity\b(?:[^>]*?\/>|[^>]*?[^\/]>.*?<\/activity>)/).each { m ->
    activities << '    ' << m.replace('${applicationId}', pkgName) << '\n'
  }
}
def mtext = appManifest.getText('UTF-8').replace('${applicationId}', pkgName)
merged.setText(mtext.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(activities.toString() + '  </application>')), 'UTF-8')

// 4. aapt package, skipped when nothing it reads changed
def resDirF = new File(resDir.toString())
def assetsF = new File(assetsDir.toString())
def inputs = sha([treeState(resDirF), treeState(assetsF), merged.text, libKey, extraApk.name].join('|'))
def pkgStamp = new File(work, 'package.stamp')
def apk = new File(work, 'resources.ap_')
if (!pkgStamp.exists() || pkgStamp.text != inputs || !apk.exists() || !new File(rOut, pkgName.replace('.', '/') + '/R.java').exists()) {
  rOut.deleteDir(); rOut.mkdirs()
  def assetsOut = new File(work, 'assets'); assetsOut.deleteDir(); assetsOut.mkdirs()
  def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
             '-M', merged, '-I', fwRes, '-I', extraApk, '-J', rOut, '-F', apk, '--output-text-symbols', work]
  if (assetsF.exists()) cmd += ['-A', assetsF]
  if (resDirF.exists()) cmd += ['-S', resDirF]
  libs.each { l -> def d = new File(libres, l[3]); if (d.exists()) cmd += ['-S', d] }
  run(cmd, new File(work, 'package-command.txt'))

  // 5. R.java of each library package, from its R.txt, with the ids the app's R.txt gives
  def appSyms = [:]
  new File(work, 'R.txt').eachLine { line ->
    def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
    if (m.find()) appSyms["${m.group(2)}/${m.group(3)}".toString()] = [m.group(1), m.group(4)]
  }
  def byPkg = [:]
  libs.each { l ->
    def pkg = l.size() > 2 ? l[2] : ''
    def rtxt = new File(libsDirF, l[3] + '/R.txt')
    if (!pkg || pkg == pkgName || !rtxt.exists()) return
    def set = byPkg.computeIfAbsent(pkg) { new TreeMap() }
    rtxt.eachLine { line ->
      def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) /)
      if (m.find()) { def k = "${m.group(2)}/${m.group(3)}".toString(); if (appSyms.containsKey(k)) set[k] = appSyms[k] }
    }
  }
  byPkg.each { pkg, syms ->
    def sb = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    syms.groupBy { it.key.split('/')[0] }.each { type, entries ->
      sb << "  public static final class $type {\n"
      entries.each { k, v ->
        def name = k.split('/')[1]
        sb << (v[0] == 'int[]' ? "    public static int[] $name = new int[] ${v[1]};\n" : "    public static int $name = ${v[1]};\n")
      }
      sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(rOut, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = sb.toString()
  }
  pkgStamp.text = inputs
  log.info("aapt: resources.ap_ and R for ${byPkg.size() + 1} packages")
} else {
  log.info('aapt: up to date')
}

// 6. Robolectric's test_config.properties
def tc = new File(testConfigDir.toString(), 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = "android_merged_manifest=${merged.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
          "android_merged_assets=${new File(work, 'assets').absolutePath}\nandroid_custom_package=${pkgName}\n"
