package app.update;

import f.a.a.b.k_2;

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
    public k_2<UpdateResult> runAll() {
        // Run all automatic updates and merge their results
        return k_2.s(tasks).m(UpdateTask::run);
    }
}
