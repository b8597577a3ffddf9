package com.jidesoft.grid;

public abstract class AbstractRow
{
}
