package io.blk.quorum.explorer

import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import io.blk.quorum.explorer.jobs.IngestNewBlocksJob
import org.junit.Before
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.test.web.servlet.MockMvc

/**
 * The program as it starts, against the stand-ins that stubs/run.sh starts, with the test chain
 * ingested by the new-blocks job. It also listens on a port, for what only a servlet container
 * does, such as the error dispatch.
 */
@RunWith(SpringRunner::class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class StandInTest {
    @Autowired
    lateinit var mvc: MockMvc
    @Autowired
    lateinit var rest: TestRestTemplate
    @Autowired
    lateinit var mongo: MongoTemplate
    @Autowired
    lateinit var blockRepository: BlockRepository
    @Autowired
    lateinit var ingestNewBlocksJob: IngestNewBlocksJob

    @Before
    fun ingestChain() = synchronized(Chain) {
        while (blockRepository.getMostRecentBlockNumber() < Chain.head) {
            ingestNewBlocksJob.run()
        }
    }
}
