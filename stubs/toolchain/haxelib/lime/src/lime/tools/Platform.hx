package lime.tools;

// Stand-in of Lime's tool classes for the Haxe toolchain stand-in.
enum Platform
{
	WINDOWS;
	MAC;
	LINUX;
	ANDROID;
	IOS;
	HTML5;
	FLASH;
}
