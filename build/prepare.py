#!/usr/bin/env python3
"""Build step run by Maven before the compile (see pom.xml).

1. Unpacks each AAR (target/aar-files) and puts its classes (target/aars/<artifact>) into target/classes.
2. Rewrites a copy of each AAR's res so that Debian's aapt (v1) reads it, then makes the resource
   table target/resources.ap_ and the R classes of the app and of every library package.
3. Writes com/android/tools/test_config.properties, by which Robolectric finds the app.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src/main/res')
APP_ASSETS = os.path.join(BASE, 'src/main/assets')


def unpack_aars():
    for f in sorted(glob.glob(os.path.join(TARGET, 'aar-files/*.aar'))):
        d = os.path.join(AARS, os.path.basename(f)[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(f) as z:
                z.extractall(d)


def unpack_classes():
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(AARS, '*'))):
        marker = os.path.join(classes, '.unpacked-' + os.path.basename(aar))
        if os.path.exists(marker):
            continue
        for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs/*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.startswith('META-INF/') or n.startswith('META-INF/services/') or n.endswith('.kotlin_module'):
                            z.extract(n, classes)
        open(marker, 'w').close()


def macros(res):
    found = {}
    for f in glob.glob(os.path.join(res, 'values*/*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            found[m.group(1)] = m.group(2).strip()
    return found


def rewrite_res(aar):
    """The six rewrites that aapt v1 needs (BUILD.md)."""
    src = os.path.join(aar, 'res')
    dst = os.path.join(TARGET, 'aar-res', os.path.basename(aar))
    if os.path.exists(dst):
        return dst
    mac = macros(src)
    for d in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            out = os.path.join(dst, d, f)
            if not f.endswith('.xml'):
                shutil.copy2(path, out)
                continue
            t = open(path, encoding='utf-8').read()
            if d.startswith('values'):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
                t = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r'\1\2', t)
                t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
                t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
                t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            for name, value in mac.items():
                t = t.replace('@macro/' + name, value)
            if d.startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(t)
    return dst


def aar_package(aar):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar, 'AndroidManifest.xml'), encoding='utf-8').read())
    return m.group(1)


def run_aapt():
    if not os.path.exists(MANIFEST):
        return
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(AARS, '*'))):
        if os.path.isdir(os.path.join(aar, 'res')) and os.listdir(os.path.join(aar, 'res')):
            res_dirs.append(rewrite_res(aar))
        rtxt = os.path.join(aar, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(aar_package(aar))
    gen = os.path.join(TARGET, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '-M', MANIFEST]
    if os.path.isdir(APP_RES):
        cmd += ['-S', APP_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(APP_ASSETS):
        cmd += ['-A', APP_ASSETS]
    cmd += ['--auto-add-overlay', '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', gen,
            '--extra-packages', ':'.join(sorted(set(packages))), '--non-constant-id']
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)


def test_config():
    d = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=com.torrazo.app\n')


if __name__ == '__main__':
    unpack_aars()
    unpack_classes()
    run_aapt()
    test_config()
