package com.cyriro.graffiti.model

import com.cyriro.graffiti.event.BaseEvent

/**
 *  피드 로드 완료 이벤트
 *
 * @param noResultChk 검색 결과가 없을경우 체크
 *
 */

class FeedLoadCompleteEvent(val noResultChk: Boolean): BaseEvent()
