// Writes copies of android-all classes without the named methods (hidden in the SDK's android.jar, public in
// android-all) into target/classes. Bound by gmavenplus: project, log, hidden ("class#method,...").
import org.objectweb.asm.*
import java.util.zip.ZipFile

def jar = project.artifacts.find { it.artifactId == 'android-all' }.file
def out = new File(project.build.outputDirectory)
def byClass = hidden.toString().split(',')*.trim().groupBy { it.split('#')[0] }.collectEntries { k, v -> [k, v.collect { it.split('#')[1] } as Set] }
new ZipFile(jar).withCloseable { zf ->
  byClass.each { cls, methods ->
    def reader = new ClassReader(zf.getInputStream(zf.getEntry(cls + '.class')).readAllBytes())
    def writer = new ClassWriter(0)
    reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
      MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
        methods.contains(name) ? null : super.visitMethod(access, name, desc, sig, exc)
      }
    }, 0)
    def f = new File(out, cls + '.class'); f.parentFile.mkdirs(); f.bytes = writer.toByteArray()
  }
}
log.info("hide-members: ${byClass.size()} classes")
