#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs onto the class path and runs Debian's aapt, which
# writes R for the app and each library, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$t/generated-sources/r"
res=() packages=()
unpack() { # unpack <aar> <classes dir>
    local d=$t/aar/$(basename "$1" .aar) jar
    unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    [ "$2" = "$t/classes" ] && [ -d "$d/res" ] || return 0
    # Forms that only aapt2 reads
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for aar in "$t"/aars/main/material-*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars/main/*.aar; do
    case "$aar" in */material-*) ;; *) unpack "$aar" "$t/classes" ;; esac
done
for aar in "$t"/aars/test/*.aar; do unpack "$aar" "$t/test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A "$t/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.apk"
# The JVM's trust store for runs and tests: the certificate the app bundles, which the stand-in
# server in stubs/appserver presents (a device would trust the server the same way).
rm -f "$t/truststore.p12"
keytool -importcert -noprompt -alias attend_it_prov -file src/main/res/raw/attend_it_prov.crt \
    -keystore "$t/truststore.p12" -storetype PKCS12 -storepass changeit > /dev/null 2>&1
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.apk
android_custom_package=pk.alravo.mashalrashid.attendit
PROPS
