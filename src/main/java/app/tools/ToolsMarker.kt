/*
 * Empty class carrying no members, state or behavior of its own.
 */
package app.tools

class ToolsMarker
