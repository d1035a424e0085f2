#!/usr/bin/env bash
# Build step: puts every AAR's classes.jar on the classpath and makes R classes and the
# resource APK with aapt2 (app resources over the libraries' ones). Argument: target dir.
set -euo pipefail
T=$1
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/flat" "$T/generated-sources/r"
libs=()
pkgs=()
for a in "$T"/aar-files/*.aar; do
    d="$T/aars/$(basename "$a" .aar)"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in "$T"/aars/*/; do
    n=$(basename "$d")
    into="$T/classes"
    [ "$n" = monitor ] && into="$T/test-classes"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$into"
    [ "$n" = monitor ] && continue
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
        [ "$T/flat/$n.zip" -nt "$d/res" ] || aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
        libs+=(-R "$T/flat/$n.zip")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
aapt2 link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --auto-add-overlay \
    "${libs[@]}" -R "$T/flat/app.zip"
# The stub backend's certificate for localhost (stubs/backend), made once; the test JVM trusts it.
[ -f "$T/backend.p12" ] || keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" -storetype PKCS12 \
    -keystore "$T/backend.p12" -storepass ralsatia -keypass ralsatia
