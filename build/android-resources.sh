#!/usr/bin/env bash
# Links the app's manifest, res/ and assets/ with every AAR's res (Debian's aapt2),
# giving target/resources.ap_ for Robolectric's binary resource mode and the R classes
# of the library packages. The ids of the tracked R.java files are kept (--stable-ids).
# AAR classes are unpacked into target/classes so that javac and surefire see them.
set -euo pipefail
T=$1; FW=$2
AARS=$T/aars; COMPILED=$T/res-compiled; GEN=$T/generated-sources/r
mkdir -p "$AARS" "$COMPILED" "$T/classes"
rm -rf "$GEN"; mkdir -p "$GEN"
RES=(); PKGS=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  name=$(basename "$aar" .aar); d=$AARS/$name
  if [ ! -f "$d/AndroidManifest.xml" ]; then unzip -q -o "$aar" -d "$d"; fi
  if [ ! -f "$d/.unpacked" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
    done
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$COMPILED/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$COMPILED/$name.zip"
    RES+=(-R "$COMPILED/$name.zip")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
APP=com.lordavan.cobranzadigital
# Stable ids from the tracked R classes (styles are named with dots, R with underscores).
python3 - "$APP" > "$T/stable-ids.txt" <<'PY'
import re, subprocess, sys
app = sys.argv[1]
files = subprocess.run(['git', 'ls-files', 'src/main/java/*R.java'], capture_output=True, text=True).stdout.split()
seen = {}
for f in files:
    text = open(f, encoding='utf-8').read()
    parts = re.split(r'\bclass\s+(\w+)', text)
    for kind, body in zip(parts[1::2], parts[2::2]):
        if kind in ('R', 'styleable'):
            continue
        for name, value in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', body):
            if kind == 'style':
                name = name.replace('_', '.')
            seen['%s:%s/%s' % (app, kind, name)] = int(value, 0)
for key, value in sorted(seen.items()):
    print('%s = 0x%08x' % (key, value))
PY
rm -f "$COMPILED/app.zip"
aapt2 compile --dir src/main/res -o "$COMPILED/app.zip"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --java "$GEN" --extra-packages "$EXTRA" --auto-add-overlay -A src/main/assets \
  --warn-manifest-validation --stable-ids "$T/stable-ids.txt" "${RES[@]}" -R "$COMPILED/app.zip"
# The packages that have a tracked R keep it.
for f in $(git ls-files 'src/main/java/*R.java'); do
  rm -f "$GEN/${f#src/main/java/}"
done
