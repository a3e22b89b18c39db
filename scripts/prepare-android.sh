#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the support-library AARs into the class
# path, makes R with aapt from the app's resources and the AARs' resources, and makes the local
# server stand-in's TLS keystore (no binary is committed).
set -euo pipefail
cd "$(dirname "$0")/.."
PASS="${1:-stubpass}"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-unpacked"
res_args=(-S src/main/res)
pkgs=(com.valteno.android.common com.valteno.android.whitelabel com.digits.sdk.android)
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$FW" --extra-packages "$extra" -F "$T/resources.ap_"
# the first commit's googlemapslib R keeps its fixed ids
rm -rf "$T/generated-sources/r/com/valteno/android/googlemapslib"
KS="$T/stub-keystore.p12"
if [ ! -f "$KS" ] || [ stubs/hosts -nt "$KS" ]; then
  rm -f "$KS"
  san=$(grep -v '^#' stubs/hosts 2>/dev/null | awk '{for(i=2;i<=NF;i++) printf "dns:%s,", $i}' | sed 's/,$//')
  keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=stub \
    -ext "SAN=${san:-dns:localhost}" -storetype PKCS12 -keystore "$KS" \
    -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
fi
