// Android glue for a plain Maven build (run by gmavenplus at generate-sources).
//  1. every dependency of type aar: unzip it under target/aars/G_A/, then point the Maven
//     artifact at its classes.jar (or, if it has libs/*.jar, at a dir merging both) so kotlinc, javac and
//     surefire see the classes: Maven itself never puts an .aar on a class path.
//  2. resources: copy app + AAR res/ dirs into target/res-aapt/NNN with fixes for the old
//     aapt (Android 10, aapt1): <macro> expanded, <id> -> <item type="id">, percent <dimen>
//     -> <item type="dimen">, format dropped on android: attrs in declare-styleable,
//     "@id/" -> "@+id/" (aapt1 needs ids declared before use), <aapt:attr> inline resources
//     extracted to their own files.
//  3. aapt package: target/resources.ap_ + R.java of the app + R.txt; an R.java per AAR
//     package holding only the symbols in that AAR's R.txt, with the app's final ids.
//  4. com/android/tools/test_config.properties for Robolectric's binary resources mode.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.DefaultArtifact as MArtifact
import java.util.zip.ZipFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

// -Dkey=value on the mvn command line wins over <properties> in the pom
def props = new Properties()
props.putAll(project.properties)
props.putAll(session.userProperties)
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def appPackage = props['android.package']
def manifest = new File(project.basedir, props.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
def t0 = System.currentTimeMillis()

// ---------- 0. sources: src/main/java less build/left-out.txt ----------
// The list names first-commit files that don't compile yet (a repo-relative path a line, '#' starts the why).
def leftOut = [] as Set
def listFile = new File(project.basedir, 'build/left-out.txt')
if (listFile.exists()) listFile.eachLine('UTF-8') { l -> def p = l.replaceAll(/#.*/, '').trim(); if (p) leftOut << p }
def srcIn = new File(project.basedir, 'src/main/java')
def srcOut = new File(target, 'src-java')
srcOut.deleteDir(); srcOut.mkdirs()
int copied = 0
srcIn.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = project.basedir.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (rel in leftOut) return
    def of = new File(srcOut, srcIn.toPath().relativize(f.toPath()).toString())
    of.parentFile.mkdirs()
    Files.copy(f.toPath(), of.toPath(), StandardCopyOption.COPY_ATTRIBUTES)
    copied++
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(srcOut.path)
def stubs = new File(project.basedir, 'stubs/java')
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)
// the host's stand-ins (the start command and the tests): the backend and a software key store
['stubs/server', 'stubs/keystore'].each { d ->
    def dir = new File(project.basedir, d)
    if (dir.isDirectory()) project.addTestCompileSourceRoot(dir.path)
}
log.info("android: ${copied} source files compiled, ${leftOut.size()} left out (build/left-out.txt)")

// ---------- 1. AARs onto the class path ----------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { Files.copy(it, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

def aars = []     // [artifact, dir] in declaration order (dependents first)
def extras = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        stamp.text = a.file.path
    }
    aars << [artifact: a, dir: dir]
    def classes = new File(dir, 'classes.jar')
    def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort() ?: []
    def cp = classes
    if (!classes.exists()) {
        cp = new File(dir, 'no-classes'); cp.mkdirs()
    } else if (libs) {
        // classes.jar + libs/*.jar merged into one directory: the artifact stays one class path entry
        cp = new File(dir, 'classes-merged')
        def mstamp = new File(dir, '.merged')
        if (!mstamp.exists() || mstamp.text != stamp.text) {
            cp.deleteDir(); cp.mkdirs()
            ([classes] + libs).each { unzip(it, cp) }
            new File(cp, 'META-INF/MANIFEST.MF').delete()
            mstamp.text = stamp.text
        }
        extras << "${a.artifactId}: ${libs*.name.join(', ')}"
    }
    a.file = cp
    a.artifactHandler = jarHandler
}
log.info("android: ${aars.size()} AARs put on the class path" + (extras ? " (merged libs/*.jar of ${extras.join("; ")})" : ""))

if (props['android.skipResources'] == 'true') return

// ---------- 2. resources for aapt1 ----------
def aapt = props.getProperty('aapt.executable', 'aapt')
def framework = props['aapt.framework']
if (!framework) {
    // Robolectric's android-all jar of API 34 holds a resources.arsc that aapt1 still reads
    // (API 35's uses an entry encoding aapt1 cannot parse); it has android:lStar & co.
    def coords = props.getProperty('aapt.framework.artifact', 'org.robolectric:android-all:14-robolectric-10818077')
    def repoSystem = session.container.lookup(org.eclipse.aether.RepositorySystem)
    def req = new org.eclipse.aether.resolution.ArtifactRequest(
            new org.eclipse.aether.artifact.DefaultArtifact(coords), project.remoteProjectRepositories, null)
    framework = repoSystem.resolveArtifact(session.repositorySession, req).artifact.file.path
}

def appRes = new File(project.basedir, 'src/main/res')
def sources = []   // [label, resDir]
if (appRes.isDirectory()) sources << ['app', appRes]
aars.each { if (new File(it.dir, 'res').isDirectory()) sources << [it.dir.name, new File(it.dir, 'res')] }

def isValuesDir = { File d -> d.name == 'values' || d.name.startsWith('values-') }
def macros = [:]
sources.each { s ->
    s[1].eachDir { d ->
        if (!isValuesDir(d)) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            def text = f.getText('UTF-8')
            if (!text.contains('<macro')) return
            (text =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
        }
    }
}
def expandMacros
expandMacros = { String text, int depth ->
    if (depth > 10 || !text.contains('@macro/')) return text
    text.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, name ->
        macros.containsKey(name) ? expandMacros(macros[name], depth + 1) : all
    }
}
def fixValues = { String text ->
    text = expandMacros(text, 0)
    text = text.replaceAll(/(?s)<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
    text = text.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
    text = text.replaceAll(/<attr\b[^>]*name="android:[^"]+"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
    text
}
def AAPT_NS = 'http://schemas.android.com/aapt'
def ANDROID_NS = 'http://schemas.android.com/apk/res/android'
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def writeXml = { doc, File f ->
    def tr = TransformerFactory.newInstance().newTransformer()
    tr.setOutputProperty(OutputKeys.ENCODING, 'UTF-8')
    f.parentFile.mkdirs()
    f.withOutputStream { tr.transform(new DOMSource(doc), new StreamResult(it)) }
}
// aapt2's inline <aapt:attr name="android:x"><child/></aapt:attr>: move the child into its own file
def typeFor = { String attr, String tag ->
    if (tag in ['objectAnimator', 'animator', 'set', 'propertyValuesHolder']) return 'animator'
    if (tag.endsWith('Interpolator') || tag == 'pathInterpolator') return 'interpolator'
    if (tag == 'gradient' && attr != 'android:drawable') return 'color'
    'drawable'
}
def extractInline
extractInline = { File xml, File resOut, String baseName ->
    def doc = dbf.newDocumentBuilder().parse(xml)
    def inl = doc.getElementsByTagNameNS(AAPT_NS, 'attr')
    if (inl.length == 0) return false
    int n = 0
    def nodes = (0..<inl.length).collect { inl.item(it) }
    nodes.each { el ->
        if (el.parentNode == null) return
        def child = (0..<el.childNodes.length).collect { el.childNodes.item(it) }.find { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }
        def attrName = el.getAttribute('name')
        def parent = el.parentNode
        parent.removeChild(el)
        if (child == null) return
        def type = typeFor(attrName, child.localName ?: child.nodeName)
        def name = "${baseName}__aapt${n++}"
        def nd = dbf.newDocumentBuilder().newDocument()
        def imported = nd.importNode(child, true)
        nd.appendChild(imported)
        imported.setAttributeNS('http://www.w3.org/2000/xmlns/', 'xmlns:android', ANDROID_NS)
        imported.setAttributeNS('http://www.w3.org/2000/xmlns/', 'xmlns:aapt', AAPT_NS)
        def f = new File(resOut, "${type}/${name}.xml")
        writeXml(nd, f)
        extractInline(f, resOut, name)   // nested inline resources
        def an = attrName.startsWith('android:') ? attrName.substring(8) : attrName
        if (attrName.startsWith('android:')) parent.setAttributeNS(ANDROID_NS, 'android:' + an, "@${type}/${name}")
        else parent.setAttribute(attrName, "@${type}/${name}")
    }
    writeXml(doc, xml)
    true
}
def prepare = { File src, File out ->
    out.deleteDir(); out.mkdirs()
    src.eachDir { d ->
        def values = isValuesDir(d)
        def od = new File(out, d.name)
        od.mkdirs()
        d.eachFile { f ->
            def of = new File(od, f.name)
            if (!f.name.endsWith('.xml')) { Files.copy(f.toPath(), of.toPath(), StandardCopyOption.REPLACE_EXISTING); return }
            def text = f.getText('UTF-8')
            if (values) text = fixValues(text)
            else {
                text = expandMacros(text, 0).replace('"@id/', '"@+id/')
            }
            of.setText(text, 'UTF-8')
            if (!values && text.contains(AAPT_NS)) extractInline(of, out, f.name.replace('.xml', ''))
        }
    }
}
def resOut = new File(target, 'res-aapt')
def dirs = []
sources.eachWithIndex { s, i ->
    def out = new File(resOut, String.format('%03d-%s', i, s[0]))
    def stamp = new File(resOut, String.format('%03d-%s.prepared', i, s[0]))
    def key = s[1].path + ':' + macros.size()
    // app res is redone every build; AAR res only when the AAR changed
    if (s[0] == 'app' || !stamp.exists() || stamp.text != key) {
        prepare(s[1], out)
        stamp.text = key
    }
    dirs << out
}
// drop stale dirs of AARs no longer used
resOut.listFiles()?.each { if (it.isDirectory() && !(it in dirs)) it.deleteDir() }

// assets: AARs' then the app's (app wins)
def assets = new File(target, 'assets')
assets.deleteDir(); assets.mkdirs()
(aars.collect { new File(it.dir, 'assets') }.reverse() + [new File(project.basedir, 'src/main/assets')]).each { a ->
    if (!a.isDirectory()) return
    a.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def of = new File(assets, a.toPath().relativize(f.toPath()).toString())
        of.parentFile.mkdirs()
        Files.copy(f.toPath(), of.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}

// ---------- 3. aapt ----------
def genDir = new File(target, 'generated-sources/r')
genDir.deleteDir(); genDir.mkdirs()
def symDir = new File(target, 'r-txt'); symDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '--auto-add-overlay', '-m',
           '-J', genDir.path, '--output-text-symbols', symDir.path,
           '-M', manifest.path, '-I', framework, '-F', apk.path, '-A', assets.path]
if (appPackage) cmd += ['--custom-package', appPackage]
dirs.each { cmd += ['-S', it.path] }
def pb = new ProcessBuilder(cmd).redirectErrorStream(true)
def proc = pb.start()
def outText = proc.inputStream.getText('UTF-8')
int rc = proc.waitFor()
def noise = ~/(?m)^(nothing matches overlay file.*|\s*\(skipping .* due to ANDROID_AAPT_IGNORE.*|\s*)$\n?/
def shown = outText.replaceAll(noise, '')
if (rc != 0) {
    log.error(shown)
    throw new RuntimeException("aapt failed (exit ${rc}); command: ${cmd.join(' ')}")
}
if (shown.trim()) log.info('aapt: ' + shown.trim())

// app symbols -> per-library R.java with the same (final) ids
def appSyms = [:]   // 'type/name' -> line
new File(symDir, 'R.txt').eachLine { line ->
    def p = line.split(' ', 4)
    if (p.length == 4) appSyms[p[1] + '/' + p[2]] = p
}
def byPackage = [:].withDefault { new LinkedHashSet() }
aars.each { m ->
    def rtxt = new File(m.dir, 'R.txt')
    def mf = new File(m.dir, 'AndroidManifest.xml')
    if (!rtxt.exists() || rtxt.length() == 0 || !mf.exists()) return
    def pkg = (mf.getText('UTF-8') =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
    if (!pkg || pkg == appPackage) return
    rtxt.eachLine { line ->
        def p = line.split(' ', 4)
        if (p.length == 4) byPackage[pkg] << (p[1] + '/' + p[2])
    }
}
int missing = 0
byPackage.each { pkg, keys ->
    def types = new TreeMap<String, List<String>>()
    keys.each { k ->
        def s = appSyms[k]
        if (s == null) { missing++; return }
        def (jt, type, name, value) = s
        types.computeIfAbsent(type) { [] } << "    public static ${jt == 'int[]' ? 'final int[]' : 'final int'} ${name} = ${value};"
    }
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n  private R() {}\n")
    types.each { type, fields ->
        sb << "  public static final class ${type} {\n    private ${type}() {}\n"
        fields.each { sb << it << '\n' }
        sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.setText(sb.toString(), 'UTF-8')
}
project.addCompileSourceRoot(genDir.path)
log.info("android: aapt linked ${dirs.size()} res dirs -> ${apk.name}; R for ${appPackage} + ${byPackage.size()} library packages" +
        (missing ? " (${missing} library symbols not in the app table, skipped)" : '') +
        " in ${System.currentTimeMillis() - t0} ms")

// ---------- 4. Robolectric binary resources ----------
def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.setText("""android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
""", 'UTF-8')
