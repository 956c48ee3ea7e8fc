#!/usr/bin/env bash
# Run by Maven in the initialize phase (pom.xml). Maven puts no AAR on a class path and there is no
# Android Gradle plugin here, so this unpacks each AAR's classes into target/classes (main) or
# target/test-classes (test), and runs Debian's aapt once over the app's and every AAR's resources:
# it writes R.java for the app and each library (compiled into target/classes) and
# target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
T=target
rm -rf $T/aar-x $T/r && mkdir -p $T/classes $T/test-classes $T/aar-x $T/r
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ $kind = test ] && [ -f $T/aar/main/$(basename "$aar") ] && continue
    x=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # aapt 1 knows neither <id name=".."/> tags nor the android:lStar attribute (API 31).
      find "$x/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item name="\1" type="id"/>#g; /android:lStar/d' {} +
      res+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $T/classes $(find $T/r -name '*.java')
