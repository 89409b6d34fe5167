// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
    abstract fun collectInformation(file: PsiFile): InitialInfoType?
    abstract fun doAnnotate(collectedInfo: InitialInfoType): AnnotationResultType?
    abstract fun apply(file: PsiFile, annotationResult: AnnotationResultType, holder: AnnotationHolder)
}

interface AnnotationHolder {
    fun newAnnotation(severity: HighlightSeverity, message: String): AnnotationBuilder
}

interface AnnotationBuilder {
    fun range(range: TextRange): AnnotationBuilder
    fun withFix(fix: IntentionAction): AnnotationBuilder
    fun create()
}

/**
 * Three enum constants here; the platform's HighlightSeverity is a class with more levels, such as
 * INFORMATION.
 */
enum class HighlightSeverity { ERROR, WARNING, WEAK_WARNING }
