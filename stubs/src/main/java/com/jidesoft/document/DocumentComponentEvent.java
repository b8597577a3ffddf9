package com.jidesoft.document;

public class DocumentComponentEvent
{
}
