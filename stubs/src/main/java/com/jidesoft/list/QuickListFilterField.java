package com.jidesoft.list;

public class QuickListFilterField extends com.jidesoft.grid.QuickFilterField
{
}
