package com.jidesoft.document;

public interface DocumentComponentListener
{
}
