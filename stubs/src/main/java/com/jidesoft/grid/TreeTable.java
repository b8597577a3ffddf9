package com.jidesoft.grid;

public class TreeTable extends SortableTable
{
}
