#!/usr/bin/env bash
# Maven has no Android plugin here: this unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, and runs Debian's aapt over the app's and the libraries'
# resources. It writes the R classes, the resource apk and the file Robolectric reads to find them.
# Usage: build-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r" "$target/classes/META-INF/services" "$target/test-classes/META-INF/services"
mkdir -p "$work" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for scope in main test; do
    dest=$target/classes
    [ "$scope" = test ] && dest=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            rm -rf "$dir/jar"
            unzip -q -o "$jar" -d "$dir/jar"
            # Service registrations of several libraries share file names: join them.
            if [ -d "$dir/jar/META-INF/services" ]; then
                mkdir -p "$dest/META-INF/services"
                for service in "$dir/jar/META-INF/services"/*; do
                    cat "$service" >> "$dest/META-INF/services/$(basename "$service")"
                    echo >> "$dest/META-INF/services/$(basename "$service")"
                done
                rm -rf "$dir/jar/META-INF/services"
            fi
            cp -r "$dir/jar/." "$dest/"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt1 does not know the <id name="..."/> short form.
            find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ch.velrerio.expomelfapp
EOF
