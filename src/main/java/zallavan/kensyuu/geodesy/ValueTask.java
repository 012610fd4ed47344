/*
 * A Runnable that carries one object and does nothing unless run is overridden, as
 * DelayedTaskScheduler does to read its id back. The nested ArrayTask instead passes its
 * constructor arguments to an empty execute when run.
 */
package zallavan.kensyuu.geodesy;

public class ValueTask implements Runnable {
    public Object value = null;
    public ValueTask(Object value){
        this.value = value;
    }

    @Override
    public void run(){
    }


    public static class ArrayTask implements Runnable {

        Object[] args = null;

        public ArrayTask(Object... args){
            this.args = args;
        }

        public void execute(Object[] args){
        }

        @Override
        public void run() {
            execute(args);
        }
    }
}
