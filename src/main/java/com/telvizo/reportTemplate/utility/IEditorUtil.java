package com.telvizo.reportTemplate.utility;

// Interface that contains Util for Editor
public interface IEditorUtil {
}
