// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.vfs

class VirtualFile(val name: String) {
    val extension: String? get() = if ('.' in name) name.substringAfterLast('.') else null
}
