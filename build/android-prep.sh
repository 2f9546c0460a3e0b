#!/bin/bash
# Unpacks the support-library AARs into target/classes and makes R and target/resources.ap_ with aapt.
set -euo pipefail
B=$1; T=$2
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/assets"; mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes"
# Assets: src/main/assets as it is, plus the gzipped system config that PrefConfiguration reads.
cp -r "$B/src/main/assets" "$T/assets"; mkdir -p "$T/assets/CTassets/base"
gzip -n -c "$B/src/main/config/system_config.json" > "$T/assets/CTassets/base/system_config"
# The engine's gzipped data files: src/main/gzassets/<path> becomes the asset <path>, gzipped.
(cd "$B/src/main/gzassets" && find . -type f) | while read -r f; do
  mkdir -p "$T/assets/$(dirname "$f")"; gzip -n -c "$B/src/main/gzassets/$f" > "$T/assets/$f"; done
S=(); P=()
for a in "$T"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$a" classes.jar res AndroidManifest.xml)
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
EXTRA=(); [ ${#P[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${P[*]}")")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" "${EXTRA[@]}" \
  -A "$T/assets" -0 imy -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
