package app.update;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class UpdateTaskRunner {
    public final List<UpdateTask> tasks;

    public UpdateTaskRunner(List<UpdateTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * The emitted results come from all tasks merged together, in no guaranteed order between
     * tasks.
     */
    public Observable<UpdateResult> runAll() {
        // Run all automatic updates and merge their results
        return Observable.fromIterable(tasks).flatMap(UpdateTask::run);
    }
}
