#!/bin/bash
# Run by pom.xml (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path: this
# unpacks the classes of target/aars/main into target/classes and of target/aars/test into
# target/test-classes, then links the app's and the libraries' resources with Debian's aapt into
# target/resources.apk, compiles an R class for each library package, and tells Robolectric where
# the manifest and the resources are.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar-res" "$T/gen"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$T/gen"
res=() pkgs=()
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
    d=$T/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [[ $aar == */test/* ]] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [[ $aar == */main/* ]] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt 1 rejects <id name=".."/> in values files and the lStar attribute, which its
        # framework-res (API 29) lacks.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's/<id name=("[^"]*")[^>]*\/>/<item type="id" name=\1\/>/g' \
            -e '/android:lStar/d' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.apk"
# The app keeps its own hand-written R.java.
rm "$T/gen/com/example/feelvsreal/R.java"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.feelvsreal\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" > "$T/test-classes/com/android/tools/test_config.properties"
