package com.jidesoft.grid;

public final class CellRendererManager
{
}
