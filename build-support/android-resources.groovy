// android-resources.groovy -- runs (gmavenplus, phase generate-sources) in an Android module.
// Compiles the module's res/ together with the res/ of every AAR in its graph (as listed by
// aar-bootstrap.groovy in <root>/target/aars/aars.tsv) with Debian's aapt:
//   * R.java for the app package and, with the same ids, for every library package
//     (--extra-packages) -> target/generated-sources/r (added as a compile source root);
//   * a binary resource package target/resources.ap_ for Robolectric's binary resources mode;
//   * com/android/tools/test_config.properties (the file Robolectric reads) on the test class path.
def t0 = System.currentTimeMillis()
def base = project.basedir
def target = new File(project.build.directory)
def pkg = project.properties['android.package']
def aapt = project.properties['android.aapt'] ?: 'aapt'
def frameworkRes = project.properties['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk'
def srcRoot = new File(project.properties['android.srcRoot'] ?: new File(base, 'src/main').path)
def manifest = new File(srcRoot, 'AndroidManifest.xml')
def resDir = new File(srcRoot, 'res')
def assetsDir = new File(srcRoot, 'assets')

def root = project
while (root.parent != null && root.parent.basedir != null) root = root.parent
def tsv = new File(root.build.directory, 'aars/aars.tsv')
if (!tsv.isFile()) throw new IllegalStateException("${tsv} missing: build from the root project (aar-bootstrap runs there)")
def libs = tsv.readLines().findAll { it.trim() }.collect { it.split('\t') as List }

def genDir = new File(target, 'generated-sources/r')
genDir.deleteDir(); genDir.mkdirs()
def apk = new File(target, 'resources.ap_')
apk.delete()

// Debian's framework-res.apk is API 29. Attributes that libraries use from newer APIs
// (androidx.core: android:lStar) are declared in a small extra package "android" (id 0x01, built
// with aapt -x), at the ids that android-all's android.R.attr gives them, and included beside it.
def sdkDirs = [resDir] + libs.collect { new File(it[0], 'res') }
def used = new TreeSet<String>()
sdkDirs.findAll { it.isDirectory() }.each { d ->
    d.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8')
        (t =~ /android:([A-Za-z_][A-Za-z0-9_]*)\s*=/).each { used << it[1] }
        (t =~ /name="android:([A-Za-z_][A-Za-z0-9_]*)"/).each { used << it[1] }
    }
}
def dump = [aapt, 'dump', 'resources', frameworkRes].execute()
def known = new HashSet<String>()
dump.inputStream.eachLine { l -> def m = l =~ /spec resource 0x0101\p{XDigit}{4} android:attr\/(\w+)/; if (m.find()) known << m.group(1) }
dump.waitFor()
def missing = used.findAll { !known.contains(it) }
def includes = [frameworkRes]
if (missing) {
    def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }?.file
    if (androidAll == null) throw new IllegalStateException("android attrs ${missing} are not in ${frameworkRes}, and org.robolectric:android-all is not a dependency to take their ids from")
    def cl = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def rAttr = Class.forName('android.R$attr', false, cl)
    def extDir = new File(target, 'framework-ext')
    extDir.deleteDir(); new File(extDir, 'res/values').mkdirs()
    new File(extDir, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    def sb = new StringBuilder('<resources>\n')
    missing.each { name ->
        def id
        try { id = rAttr.getField(name).getInt(null) } catch (NoSuchFieldException e) { return }
        sb << "  <attr name=\"${name}\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"
        sb << "  <public type=\"attr\" name=\"${name}\" id=\"0x${Integer.toHexString(id)}\"/>\n"
    }
    sb << '</resources>\n'
    new File(extDir, 'res/values/attrs.xml').text = sb.toString()
    def ext = new File(target, 'framework-ext.apk')
    def p = [aapt, 'package', '-f', '-x', '-M', new File(extDir, 'AndroidManifest.xml').path,
             '-S', new File(extDir, 'res').path, '-F', ext.path].execute()
    def o = p.text; if (p.waitFor() != 0) throw new IllegalStateException("aapt (framework-ext) failed: ${o}")
    includes << ext.path
    log.info("android-resources: attrs newer than framework-res.apk, declared at android-all's ids: ${missing}")
}

def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-J', genDir.path, '-F', apk.path,
           '--min-sdk-version', '24', '--target-sdk-version', '35']
includes.each { cmd += ['-I', it] }
if (resDir.isDirectory()) cmd += ['-S', resDir.path]
def extraPkgs = new LinkedHashSet<String>()
libs.each { l ->
    def r = new File(l[0], 'res')
    if (r.isDirectory() && r.list().length > 0) cmd += ['-S', r.path]
    if (l.size() > 1 && l[1] && l[1] != pkg) extraPkgs << l[1]
}
// the app's own code names R in more packages than the manifest's (android.rPackages, ':'-separated)
(project.properties['android.rPackages'] ?: '').split(/[:,\s]+/).findAll { it && it != pkg }.each { extraPkgs << it }
if (extraPkgs) cmd += ['--extra-packages', extraPkgs.join(':')]
if (assetsDir.isDirectory()) cmd += ['-A', assetsDir.path]

def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = proc.inputStream.text
def rc = proc.waitFor()
// aapt warns once per lookup of an id past the end of framework-res's attr table: drop that noise
out = out.readLines().findAll { !it.contains('is beyond type entryCount') }.join('\n')
new File(target, 'aapt.log').text = cmd.join(' ') + '\n\n' + out
if (rc != 0) {
    log.error(out)
    throw new IllegalStateException("aapt failed (${rc}); see ${target}/aapt.log")
}
project.addCompileSourceRoot(genDir.path)

// Robolectric: binary resources from the .ap_, manifest as text
def cfgDir = new File(target, 'generated-test-resources/robolectric')
def cfg = new File(cfgDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_merged_assets'] = (assetsDir.isDirectory() ? assetsDir : new File(target, 'no-assets')).absolutePath
props['android_custom_package'] = pkg
cfg.withWriter('UTF-8') { props.store(it, 'written by build-support/android-resources.groovy') }
def res = new org.apache.maven.model.Resource()
res.directory = cfgDir.path
project.addTestResource(res)
log.info("android-resources: aapt over ${libs.size()} libraries (${extraPkgs.size()} extra R packages) in ${System.currentTimeMillis() - t0} ms")
