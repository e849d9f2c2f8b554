#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR libraries, makes R and the resource package with
# Debian's aapt, compiles the R classes and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$base/target; pkg=io.dortatia.connect.freyung
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-x"

jetify() {  # pre-AndroidX library classes: point their support-library references at AndroidX
  local m2=$HOME/.m2/repository asm
  local cp=$m2/org/pantsbuild/jarjar/1.7.2/jarjar-1.7.2.jar
  for asm in asm asm-commons asm-tree asm-analysis; do cp=$cp:$m2/org/ow2/asm/$asm/7.0/$asm-7.0.jar; done
  grep -v '^#' "$base/build-support/jetify.rules" > "$target/jetify.rules"
  java -cp "$cp" org.pantsbuild.jarjar.Main process "$target/jetify.rules" "$1" "$1.new" && mv "$1.new" "$1"
}

unpack() {  # $1 aar file, $2 folder that takes its classes
  local name; name=$(basename "$1" .aar); local out=$target/aar-x/$name
  [ -f "$out/.done" ] && return 0
  rm -rf "$out"; mkdir -p "$out"; unzip -qo "$1" -d "$out"
  case "$name" in viewpropertyobjectanimator-*) jetify "$out/classes.jar" ;; esac
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
    [ -f "$jar" ] && unzip -Z1 "$jar" | grep -v '/$' >> "$out/.files"
  done
  if [ -d "$out/res" ]; then   # forms that aapt 10 does not read
    find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$out/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
      's{(<declare-styleable.*?</declare-styleable>)}{ my $s=$1; $s =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s =~ s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s }gse' {} +
    find "$out/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$out/.done"
}
for aar in "$target"/aar/main/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/test-classes"; done

# target/classes holds the AARs' classes and the project's own output: drop project classes left
# from earlier builds, so a file that has left the compile set cannot be found there.
cat "$target"/aar-x/*/.files 2>/dev/null | sort -u > "$target/aar-files.txt"
(cd "$target/classes" && find . -type f | sed 's#^\./##' | sort) | comm -23 - "$target/aar-files.txt" \
  | (cd "$target/classes" && xargs -r rm -f)

res_args=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  out=$target/aar-x/$(basename "$aar" .aar)
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

gen=$target/generated-sources/r; rm -rf "$gen.new"; mkdir -p "$gen.new"
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" -A "$base/src/main/assets" \
  --output-text-symbols "$target" -J "$gen.new" -F "$target/resources.ap_"

app_r=$gen.new/${pkg//.//}/R.java
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$pkg" ] && continue
  mkdir -p "$gen.new/${p//.//}"
  sed "s/^package $pkg;/package $p;/" "$app_r" > "$gen.new/${p//.//}/R.java"
done
if [ -d "$gen" ] && diff -rq "$gen" "$gen.new" >/dev/null && [ -f "$target/r.jar" ]; then
  rm -rf "$gen.new"
else
  rm -rf "$gen"; mv "$gen.new" "$gen"
  find "$gen" -name R.java > "$target/r-sources.txt"
  rm -rf "$target/r-classes"; mkdir -p "$target/r-classes"
  javac -nowarn -encoding UTF-8 --release 11 -d "$target/r-classes" @"$target/r-sources.txt"
  (cd "$target/r-classes" && jar cf "$target/r.jar" .)
fi
cp -r "$target/r-classes/." "$target/classes/"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
