/*
 * Boots the explorer as a Spring Boot application with scheduled tasks turned on. It scans
 * components under io.blk and one other package, and builds Mongo repositories only from that
 * other package.
 */
package io.blk.quorum.explorer

import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.ComponentScan
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories
import org.springframework.scheduling.annotation.EnableScheduling

@SpringBootApplication
@EnableScheduling
@ComponentScan(basePackages = ["io.blk", "com.daldenix.epirus.explorer.db" ])
@EnableMongoRepositories(basePackages = ["com.daldenix.epirus.explorer.db"])
class Application

/**
 * Application entrypoint
 */
fun main(args: Array<String>) {
    SpringApplication.run(Application::class.java, *args)
}
