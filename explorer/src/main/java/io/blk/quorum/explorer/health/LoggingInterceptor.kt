/*
 * Spring MVC handler interceptor whose hooks record nothing: preHandle lets every request through
 * to its handler, and the post-handle and completion callbacks have empty bodies.
 */
package io.blk.quorum.explorer.health

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.springframework.stereotype.Component
import org.springframework.web.servlet.ModelAndView
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter

@Component
class LoggingInterceptor : HandlerInterceptorAdapter() {

    override fun preHandle(request: HttpServletRequest?,
                           response: HttpServletResponse?,
                           handler: Any?): Boolean {
        // Returning false here would stop the request before the handler runs.
        return true
    }

    @Throws(Exception::class)
    override fun postHandle(request: HttpServletRequest?,
                            response: HttpServletResponse?,
                            handler: Any?,
                            modelAndView: ModelAndView?) {

    }

    /**
     * Spring calls this after the request finishes, including when the handler threw, which it
     * passes as ex.
     */
    @Throws(Exception::class)
    override fun afterCompletion(request: HttpServletRequest?,
                                 response: HttpServletResponse?,
                                 handler: Any?,
                                 ex: Exception?) {
    }

}
