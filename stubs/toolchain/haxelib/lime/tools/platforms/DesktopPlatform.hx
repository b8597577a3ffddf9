package platforms;

// Stand-in of a Lime target for the Haxe toolchain stand-in.
class DesktopPlatform
{
	public function new() {}
}
