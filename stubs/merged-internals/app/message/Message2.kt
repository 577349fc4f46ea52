// Stand-in for the merged library message type StartupTasks.a() accepts.
package app.message

class Message2
