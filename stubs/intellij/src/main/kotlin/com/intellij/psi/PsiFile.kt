// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

class PsiFile(val virtualFile: VirtualFile?, val viewProvider: FileViewProvider)

class FileViewProvider(val document: Document?)
