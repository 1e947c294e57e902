// The Android build steps that Maven has no plugin for, run at generate-sources:
// AARs onto the class path, R from Debian's aapt, ViewBinding classes from the layouts,
// Robolectric's test_config.properties and an android-all without android.os.Build.
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.FileSystems
import java.nio.file.Files
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties
def appPackages = props['android.packages'].split(',')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def mainRes = new File(base, 'src/main/res')

project.addCompileSourceRoot(new File(base, 'stubs').path)

// 1. AARs: unpack, put classes.jar (and libs/*.jar) on the class path, keep res and package
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def artifacts = new LinkedHashSet(project.artifacts)
def aarRes = []
def aarPackages = [] as Set
def aarJars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        // aapt1 rejects <id name=...> and knows no android:lStar
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id\s+name=/, '<item type="id" name=').replaceAll(/\s*<item name="android:lStar">[^<]*<\/item>/, '')
                        .replaceAll(/\s*android:lStar="[^"]*"/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = jarHandler
    aarJars << classes
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${lib.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        artifacts << extra
        aarJars << lib
    }
    if (new File(dir, 'res').exists()) aarRes << new File(dir, 'res')
    aarPackages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
}
project.artifacts = artifacts

// The AAR packages whose code reads its own R
def rPackages = [] as Set
aarJars.each { jar ->
    new ZipFile(jar).withCloseable { zip ->
        zip.entries().findAll { it.name.endsWith('.class') }.each { e ->
            (new String(zip.getInputStream(e).bytes, 'ISO-8859-1') =~ /([\w\/]+)\/R\$/).each { rPackages << it[1].replace('/', '.') }
        }
    }
}
rPackages.retainAll(aarPackages)

// 2. R and the resource package, all from one resource table; the app's res first
def rDir = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'aapt/resources.ap_')
rDir.mkdirs()
apk.parentFile.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-I', props['android.framework'],
           '-J', rDir.path, '-F', apk.path, '-S', mainRes.path]
aarRes.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', ((appPackages.drop(1) as List) + (rPackages as List)).join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
project.addCompileSourceRoot(rDir.path)

// 3. ViewBinding classes, one per layout and per package that imports it
def layouts = [:]
new File(mainRes, 'layout').eachFile { f ->
    layouts[f.name.replace('.xml', '').split('_').collect { it.capitalize() }.join() + 'Binding'] = f
}
def wanted = [] as Set
(project.compileSourceRoots + project.testCompileSourceRoots).each { root ->
    def dir = new File(root)
    if (dir.exists() && dir != rDir) dir.eachFileRecurse { f ->
        if (f.name.endsWith('.kt') || f.name.endsWith('.java'))
            (f.getText('UTF-8') =~ /import\s+([\w.]+)\.databinding\.(\w+Binding)\b/).each { wanted << [it[1], it[2]] }
    }
}
def bindingDir = new File(target, 'generated-sources/viewbinding')
def viewType = { String tag ->
    if (tag.contains('.')) return tag
    if (tag in ['View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView']) return "android.view.$tag"
    if (tag == 'WebView') return 'android.webkit.WebView'
    "android.widget.$tag"
}
def camel = { String id -> id.split('_').toList().withIndex().collect { s, i -> i == 0 ? s : s.capitalize() }.join() }
def generated = [] as Set
def generate
generate = { String pkg, String name ->
    if (!generated.add("$pkg.$name")) return
    def file = layouts[name]
    if (file == null) throw new IllegalStateException("no layout for $pkg.databinding.$name")
    def xml = new XmlSlurper(false, true).parse(file)
    def rootType = viewType(xml.name())
    def fields = []
    def rootId = null
    xml.'**'.each { node ->
        def id = node.attributes()['{http://schemas.android.com/apk/res/android}id']
        if (!id?.startsWith('@+id/') && !id?.startsWith('@id/')) return
        id = id.substring(id.indexOf('/') + 1)
        if (node.is(xml)) rootId = id
        if (node.name() == 'include') {
            def layout = node.@layout.text() - '@layout/'
            def inc = layout.split('_').collect { it.capitalize() }.join() + 'Binding'
            generate(pkg, inc)
            fields << [inc, camel(id), "${inc}.bind(rootView.findViewById(R.id.$id))"]
        } else {
            def type = viewType(node.name())
            fields << [type, camel(id), "(${type}) rootView.findViewById(R.id.$id)"]
        }
    }
    def layout = file.name - '.xml'
    def src = new StringBuilder("package ${pkg}.databinding;\n\nimport ${appPackages[0]}.R;\n\n")
    src << "public final class $name implements androidx.viewbinding.ViewBinding {\n"
    src << "  private final $rootType rootView;\n"
    fields.each { src << "  public final ${it[0]} ${it[1]};\n" }
    src << "\n  private $name($rootType rootView${fields.collect { ", ${it[0]} ${it[1]}" }.join()}) {\n    this.rootView = rootView;\n"
    fields.each { src << "    this.${it[1]} = ${it[1]};\n" }
    src << "  }\n\n  @Override\n  public $rootType getRoot() {\n    return rootView;\n  }\n\n"
    src << "  public static $name inflate(android.view.LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n"
    src << "  public static $name inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n"
    src << "    android.view.View root = inflater.inflate(R.layout.$layout, parent, false);\n"
    src << "    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n"
    src << "  public static $name bind(android.view.View rootView) {\n"
    src << "    return new $name(($rootType) rootView${fields.collect { ", ${it[2]}" }.join()});\n  }\n}\n"
    def out = new File(bindingDir, "${pkg.replace('.', '/')}/databinding/${name}.java")
    out.parentFile.mkdirs()
    out.setText(src.toString(), 'UTF-8')
}
bindingDir.deleteDir()
wanted.each { generate(it[0], it[1]) }
project.addCompileSourceRoot(bindingDir.path)

// 4. Robolectric: where the resources are, and android-all without android/os/Build*.class
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=${manifest.absolutePath}\nandroid_custom_package=${appPackages[0]}\n"
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }
def stripped = new File(target, 'android-all-nobuild.jar')
if (!stripped.exists()) {
    Files.copy(androidAll.file.toPath(), stripped.toPath())
    FileSystems.newFileSystem(stripped.toPath(), (ClassLoader) null).withCloseable { fs ->
        Files.newDirectoryStream(fs.getPath('android/os'), 'Build*.class').each { Files.delete(it) }
    }
}
