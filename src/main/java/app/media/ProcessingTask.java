package app.media;

/** The thread a preset's processing is started with; it keeps the output path. */
final class ProcessingTask extends Thread {
    final String outputPath;

    /**
     * The path stays fixed for the thread's lifetime.
     */
    ProcessingTask(String outputPath) {
        this.outputPath = outputPath;
    }
}
