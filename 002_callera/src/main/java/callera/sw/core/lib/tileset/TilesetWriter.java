package callera.sw.core.lib.tileset;

public class TilesetWriter 
{
}
