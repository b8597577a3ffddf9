// Stand-in of Haxe's standard library for the Haxe toolchain stand-in.
@:coreType abstract Void {}
