package;

// Stand-in of Lime's command-line tools; the toolchain stand-in (Toolchain.java) runs them.
class CommandLineTools
{
	public static function main() {}
}
