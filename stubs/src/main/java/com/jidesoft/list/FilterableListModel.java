package com.jidesoft.list;

public class FilterableListModel
{
}
