package com.jidesoft.grid;

public class QuickTableFilterField extends QuickFilterField
{
}
