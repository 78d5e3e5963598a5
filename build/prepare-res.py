#!/usr/bin/env python3
"""AAR handling and resources for the Maven build (run from the project folder).

  prepare-res.py libs TARGET
      For each TARGET/aar/*.aar: classes.jar (and libs/*.jar) unzipped into TARGET/classes,
      res/ copied to TARGET/lib-res/<aar>/ rewritten so Debian's aapt v1 accepts it,
      the library packages written to TARGET/lib-res/packages.txt.
  prepare-res.py aapt LIBRES OUT
      aapt over src/main/res + LIBRES/*: R.java for the app and every library package into
      OUT/generated-sources/r, resources into OUT/resources.ap_, and
      OUT/test-classes/com/android/tools/test_config.properties for Robolectric.
"""
import io, os, re, shutil, subprocess, sys, zipfile

AAPT = '/usr/bin/aapt'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def rewrite(text, macros, is_layout):
    # macros inlined
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
    # <id name=> -> <item type="id" name=>
    text = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', text)
    text = re.sub(r'<id (name="[^"]+")\s*>(.*?)</id>', r'<item type="id" \1>\2</item>', text, flags=re.S)
    # android:lStar (unknown to the API 29 framework) removed
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    # format= removed from android: attrs (in styleables)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r'<attr \1', text)
    # forward references in layouts
    if is_layout:
        text = text.replace('"@id/', '"@+id/')
    # percent dimens -> fraction items
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def libs(target):
    classes = os.path.join(target, 'classes')
    libres = os.path.join(target, 'lib-res')
    shutil.rmtree(libres, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(libres)
    packages = []
    aar_dir = os.path.join(target, 'aar')
    for aar in sorted(os.listdir(aar_dir)):
        name = aar[:-4]
        z = zipfile.ZipFile(os.path.join(aar_dir, aar))
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    jar.extractall(classes, [n for n in jar.namelist() if not n.startswith('META-INF/')])
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        # folders for API 31 and newer dropped
        res = [n for n in res if not any(int(v) >= 31 for v in re.findall(r'-v(\d+)', n.split('/')[1]))]
        if not res:
            continue
        macros = {}
        for n in res:
            if n.startswith('res/values') and n.endswith('.xml'):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', z.read(n).decode('utf-8'), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for n in res:
            out = os.path.join(libres, name, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                data = rewrite(data.decode('utf-8'), macros, n.startswith('res/layout')).encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
    with open(os.path.join(libres, 'packages.txt'), 'w') as f:
        f.write(':'.join(sorted(set(packages))) + '\n')


def aapt(libres, out):
    rdir = os.path.join(out, 'generated-sources', 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    apk = os.path.join(out, 'resources.ap_')
    with open(os.path.join(libres, 'packages.txt')) as f:
        packages = f.read().strip()
    cmd = [AAPT, 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res']
    for lib in sorted(os.listdir(libres)):
        if os.path.isdir(os.path.join(libres, lib, 'res')):
            cmd += ['-S', os.path.join(libres, lib, 'res')]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-I', FRAMEWORK, '-J', rdir, '--extra-packages', packages, '-F', apk]
    run = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if run.returncode != 0:
        sys.exit(run.stdout + 'aapt failed')
    # R.java: javadoc dropped (much faster javac); the index that androidx core's classes read for
    # android:lStar (removed above, unknown to aapt v1) aliased to the lStar slot
    for d, _, files in os.walk(rdir):
        for fn in files:
            path = os.path.join(d, fn)
            with open(path) as f:
                text = re.sub(r'\s*/\*.*?\*/', '', f.read(), flags=re.S)
            text = re.sub(r'(public static final int ColorStateListItem_lStar = (\d+);)',
                          r'\1 public static final int ColorStateListItem_android_lStar=\2;', text)
            with open(path, 'w') as f:
                f.write(text)
    conf = os.path.join(out, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.abspath(apk))
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % os.path.abspath('src/main/assets'))
        f.write('android_custom_package=io.gitlab.solvelia.lxreader.full\n')


if __name__ == '__main__':
    if sys.argv[1] == 'libs':
        libs(sys.argv[2])
    else:
        aapt(sys.argv[2], sys.argv[3])
