package app.najva.device;

/**
 * A background task of the library; execute() runs it on the calling thread.
 */
public interface Controller {

    void execute();
}
