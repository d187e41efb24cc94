#!/bin/sh
# Builds the JNI stand-ins of the native speech engines, one library per C file here.
# $1: the JDK home (for jni.h), $2: the output folder, which java.library.path names.
set -e
mkdir -p "$2"
for c in "$(dirname "$0")"/*.c; do
  gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o "$2/lib$(basename "$c" .c).so" "$c"
done
