package callera.sw.core.lib.sound;

public class ISoundClip 
{
}
