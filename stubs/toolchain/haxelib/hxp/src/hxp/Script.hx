package hxp;

// Stand-in of hxp's scripts for the Haxe toolchain stand-in.
class Script
{
	public function new() {}
}
