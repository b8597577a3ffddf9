package scripts;

// Imports every behavior of the game, so each is compiled into it.
${YOUR_CLASSES}
class MyScripts
{
}
