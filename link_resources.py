#!/usr/bin/env python3
"""Build step: unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes,
and links the app's and the AARs' resources with Debian's aapt into R.java and a resource APK, which
Robolectric finds through com/android/tools/test_config.properties."""
import os
import re
import subprocess
import sys
import zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar")
overlay = os.path.join(target, "aar-ids", "values")
os.makedirs(classes, exist_ok=True)
os.makedirs(overlay, exist_ok=True)

res_dirs, packages, ids = [], [], set()
for name in sorted(os.listdir(os.path.join(target, "aars"))):
    home = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(target, "aars", name)) as aar:
        aar.extractall(home)
    jars = [os.path.join(home, "classes.jar")]
    if os.path.isdir(os.path.join(home, "libs")):
        jars += [os.path.join(home, "libs", j) for j in os.listdir(os.path.join(home, "libs"))]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes)
    res = os.path.join(home, "res")
    if not os.path.isdir(res):
        continue
    res_dirs.append(res)
    r_txt = os.path.join(home, "R.txt")
    if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
        manifest = open(os.path.join(home, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding="utf-8").read()
            ids.update(re.findall(r'@\+id/([\w.]+)', text))
            if os.path.basename(folder).startswith("values"):
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
                fixed = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', fixed)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)

with open(os.path.join(overlay, "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for i in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")

manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-I", "/usr/share/android-framework-res/framework-res.apk",
           "-S", os.path.join(root, "src", "main", "res"), "-S", os.path.dirname(overlay)]
for res in res_dirs:
    command += ["-S", res]
command += ["-J", gen, "--custom-package", "garnovio.hidephotosandvideos",
            "--extra-packages", ":".join(sorted(set(packages))), "-F", apk]
subprocess.run(command, check=True)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
              % (manifest, apk, "garnovio.hidephotosandvideos"))
