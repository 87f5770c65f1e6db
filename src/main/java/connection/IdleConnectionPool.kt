/*
 * A connection pool that only keeps the scheduler it was given.
 */
package connection

import scheduler.TaskScheduler

class IdleConnectionPool(val scheduler: TaskScheduler)
