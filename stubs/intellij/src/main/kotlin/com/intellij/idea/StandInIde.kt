// Stand-in for the IntelliJ Platform: a stand-in IDE that loads META-INF/plugin.xml from the class path,
// creates each registered class by its name and runs it as the IDE would. It does the host's part and no more.
package com.intellij.idea

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import java.awt.Component
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** A file opened in an editor; save() writes its document back. */
class OpenFile(val path: Path) {
    val document = Document(Files.readString(path))
    val editor = Editor(document)
    val virtualFile = VirtualFile(path.fileName.toString())
    val psiFile = PsiFile(virtualFile, FileViewProvider(document))

    fun save() { Files.writeString(path, document.text) }
}

/** An annotation as its builder made it; create() adds it to [created]. */
class Annotation(val severity: HighlightSeverity, val message: String, private val created: MutableList<Annotation>) :
    AnnotationBuilder {
    var range: TextRange? = null
    val fixes = mutableListOf<IntentionAction>()

    override fun range(range: TextRange) = apply { this.range = range }
    override fun withFix(fix: IntentionAction) = apply { fixes += fix }
    override fun create() { created += this }
}

class Holder : AnnotationHolder {
    val annotations = mutableListOf<Annotation>()
    override fun newAnnotation(severity: HighlightSeverity, message: String) =
        Annotation(severity, message, annotations)
}

object StandInIde {
    val project = Project()
    private val pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(StandInIde::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml"))

    /**
     * Only the first element with a tag is used, while the platform loads every registered
     * extension.
     */
    fun registered(tag: String) = pluginXml.getElementsByTagName(tag).item(0) as Element

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(tag: String, attribute: String) =
        Class.forName(registered(tag).getAttribute(attribute)).getDeclaredConstructor().newInstance() as T

    /** The registered annotator's collectInformation, doAnnotate and apply on [file]. */
    fun lint(file: OpenFile): List<Annotation> {
        // The language attribute is not read. All three steps run on the calling thread one after
        // another, whereas the platform runs doAnnotate on a background thread.
        val annotator = create<ExternalAnnotator<Any, Any>>("externalAnnotator", "implementationClass")
        val holder = Holder()
        val info = annotator.collectInformation(file.psiFile) ?: return holder.annotations
        annotator.doAnnotate(info)?.let { annotator.apply(file.psiFile, it, holder) }
        return holder.annotations
    }

    /** Invokes [fix] on [file]'s editor, in a write action when it asks for one; false when it is not available. */
    fun fix(file: OpenFile, fix: IntentionAction): Boolean {
        if (!fix.isAvailable(project, file.editor, file.psiFile)) return false
        val invoke = Runnable { fix.invoke(project, file.editor, file.psiFile) }
        // The stub's runWriteCommandAction just runs the runnable. The platform would also take
        // the write lock and record an undoable command.
        if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, fix.getText(), null, invoke)
        else invoke.run()
        return true
    }

    /** The registered action's update on [file]'s editor, then actionPerformed; false when update hides it. */
    fun format(file: OpenFile): Boolean {
        val action = create<AnAction>("action", "class")
        val event = AnActionEvent(
            project, CommonDataKeys.EDITOR to file.editor, CommonDataKeys.VIRTUAL_FILE to file.virtualFile,
        )
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) return false
        action.actionPerformed(event)
        return true
    }

    /** Installs the registered widget on a status bar that [show]s its text on each update of its id; one click. */
    fun status(show: (String) -> Unit): Boolean {
        val factory = create<StatusBarWidgetFactory>("statusBarWidgetFactory", "implementation")
        val widgetId = registered("statusBarWidgetFactory").getAttribute("id")
        lateinit var widget: StatusBarWidget
        // This status bar only forwards updateWidget for the registered id to show.
        val statusBar = object : StatusBar {
            override fun updateWidget(id: String) {
                if (id == widgetId) show((widget.getPresentation() as StatusBarWidget.TextPresentation).getText())
            }
        }
        if (!factory.isAvailable(project) || !factory.canBeEnabledOn(statusBar)) return false
        widget = factory.createWidget(project)
        widget.install(statusBar)
        val click = MouseEvent(object : Component() {}, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)
        widget.getPresentation()?.getClickConsumer()?.consume(click)
        factory.disposeWidget(widget)
        return true
    }
}

/** line:col, both from 1, of [offset] in [text]. */
private fun position(text: String, offset: Int) =
    "${text.take(offset).count { it == '\n' } + 1}:${offset - text.lastIndexOf('\n', offset - 1)}"

fun main(args: Array<String>) {
    val command = args.getOrNull(0)
    if (command == "status") {
        if (!StandInIde.status { println("status bar: $it") }) println("the status bar widget is not available")
        return
    }
    if (args.size < 2 || command !in setOf("lint", "fix", "format")) {
        System.err.println("usage: lint FILE | fix FILE N | format FILE | status")
        return
    }
    val file = OpenFile(Path.of(args[1]))
    val before = file.document.text
    if (command == "format") {
        val name = StandInIde.registered("action").getAttribute("text")
        when {
            !StandInIde.format(file) -> println("$name is hidden for ${file.path}")
            file.document.text != before -> { file.save(); println("formatted ${file.path}") }
            else -> println("${file.path} is unchanged")
        }
        return
    }
    val fixes = mutableListOf<IntentionAction>()
    for (a in StandInIde.lint(file)) {
        val range = a.range ?: TextRange(0, 0)
        val span = "${position(before, range.startOffset)}-${position(before, range.endOffset)}"
        println("${a.severity} $span ${a.message}")
        for (fix in a.fixes) { fixes += fix; println("  fix ${fixes.size}: ${fix.getText()}") }
    }
    if (command == "fix") {
        val n = args.getOrNull(2)?.toIntOrNull() ?: 0
        val fix = fixes.getOrNull(n - 1)
        when {
            fix == null -> println("there is no fix $n")
            !StandInIde.fix(file, fix) -> println("fix $n is not available")
            else -> { file.save(); println("applied fix $n: ${fix.getText()}") }
        }
    }
}
