package io.dortatia.connect.data.feedback

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps the feedback forms response to a view model.
 */
interface BaseUserFeedbackMapper<V> : DataMapper<FeedbackFormWrapper, V>
