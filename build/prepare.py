#!/usr/bin/env python3
"""Build step run by pom.xml (generate-sources): unpacks the AARs (classes into target/classes, res made readable
for Debian's aapt v1), runs aapt over the app's res and the AARs' res (R.java of apollo.hos + one R a library,
resources.ap_), writes apollo.hos.BuildConfig (FLAVOR from the second argument, the version from the manifest) and Robolectric's test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree as ET

T = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(T, "generated-sources", "r")
AAPT_DIR = os.path.join(T, "aapt")
CLASSES = os.path.join(T, "classes")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FLAVOR = sys.argv[2] if len(sys.argv) > 2 else "apollo"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def unpack(aar):
    out = os.path.join(T, "aar-x", os.path.basename(aar)[:-4])
    marker = os.path.join(CLASSES, "META-INF", "aar-" + os.path.basename(out))
    if os.path.exists(marker):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    libs = os.path.join(out, "libs")
    jars = [os.path.join(out, "classes.jar")] + ([os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else [])
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF/"):
                        z.extract(n, CLASSES)
    os.makedirs(os.path.dirname(marker), exist_ok=True)
    open(marker, "w").close()
    return out


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def fix_res(src, dst):
    """Copies an AAR's res folder, rewritten for aapt v1 against API 29."""
    macros = {}
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                txt = open(os.path.join(root, f), encoding="utf-8").read()
                macros.update({m.group(1): m.group(2).strip() for m in MACRO.finditer(txt)})
    for root, _, files in os.walk(src):
        folder = os.path.basename(root)
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) > 29:
            continue
        for f in files:
            s = os.path.join(root, f)
            d = os.path.join(dst, os.path.relpath(s, src))
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            txt = open(s, encoding="utf-8").read()
            for name, val in macros.items():
                txt = txt.replace("@macro/" + name, val)
            if folder.startswith("values"):
                txt = MACRO.sub("", txt)
                txt = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', txt)
                txt = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', txt)
                txt = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", txt)
                txt = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", txt)
                txt = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                             r'<item type="dimen" format="fraction" name="\1">\2</item>', txt)
            elif folder.split("-")[0] in ("layout", "menu", "xml"):
                txt = txt.replace('"@id/', '"@+id/')
            open(d, "w", encoding="utf-8").write(txt)


def shim_apk():
    d = os.path.join(AAPT_DIR, "shim")
    apk = os.path.join(AAPT_DIR, "lstar.apk")
    if os.path.exists(apk):
        return apk
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    open(os.path.join(d, "res", "values", "attrs.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-F", apk], check=True)
    return apk


def package_of(manifest):
    return ET.parse(manifest).getroot().get("package")


def write_library_r(pkg, rtxt, final):
    lines = []
    by_type = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split()
        if len(parts) < 4:
            continue
        kind, typ, name = parts[0], parts[1], parts[2]
        key = (kind, typ, name)
        if key in final:
            by_type.setdefault(typ, []).append((kind, name, final[key]))
    if not by_type:
        return
    lines.append("package %s;\n\npublic final class R {" % pkg)
    for typ, entries in sorted(by_type.items()):
        lines.append("  public static final class %s {" % typ)
        for kind, name, val in entries:
            if kind == "int[]":
                lines.append("    public static final int[] %s = %s;" % (name, val))
            else:
                lines.append("    public static final int %s = %s;" % (name, val))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(GEN, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w").write("\n".join(lines) + "\n")


def main():
    os.makedirs(AAPT_DIR, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    aar_dir = os.path.join(T, "aars")
    aars = sorted(os.path.join(aar_dir, f) for f in os.listdir(aar_dir) if f.endswith(".aar"))
    first = [a for a in aars if os.path.basename(a).startswith(("material-", "appcompat-1"))]
    libs = []
    for aar in first + [a for a in aars if a not in first]:
        x = unpack(aar)
        res = os.path.join(x, "res")
        fixed = os.path.join(T, "aar-res", os.path.basename(x))
        if os.path.isdir(res) and os.listdir(res) and not os.path.isdir(fixed):
            fix_res(res, fixed)
        libs.append((x, fixed if os.path.isdir(fixed) else None))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK, "-I", shim_apk()]
    app_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for _, fixed in libs:
        if fixed:
            cmd += ["-S", fixed]
    cmd += ["--output-text-symbols", AAPT_DIR, "-J", GEN, "-F", os.path.join(AAPT_DIR, "resources.ap_")]
    subprocess.run(cmd, check=True)
    final = {}
    for line in open(os.path.join(AAPT_DIR, "R.txt"), encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            final[(parts[0], parts[1], parts[2])] = parts[3].strip()
    app_pkg = package_of(MANIFEST)
    for x, _ in libs:
        rtxt = os.path.join(x, "R.txt")
        man = os.path.join(x, "AndroidManifest.xml")
        if os.path.exists(rtxt) and os.path.exists(man) and package_of(man) != app_pkg:
            write_library_r(package_of(man), rtxt, final)
    manifest = ET.parse(MANIFEST).getroot()
    bc = os.path.join(GEN, "apollo", "hos", "BuildConfig.java")
    open(bc, "w").write("""package apollo.hos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "apollo.hos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "%s";
  public static final int VERSION_CODE = %s;
  public static final String VERSION_NAME = "%s";
  public static final boolean IS_TESTING_BUILD = false;
  public static final boolean SHOULD_CONNECT_TO_BACKBONE = true;
}
""" % (FLAVOR, manifest.get(ANDROID + "versionCode"), manifest.get(ANDROID + "versionName")))
    cfg = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    open(cfg, "w").write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
        MANIFEST, os.path.join(AAPT_DIR, "resources.ap_"), app_pkg))


main()
