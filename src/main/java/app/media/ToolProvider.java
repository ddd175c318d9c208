package app.media;

/** What MediaToolFactory builds its tools from, beside the context. */
interface ToolProvider {
}
