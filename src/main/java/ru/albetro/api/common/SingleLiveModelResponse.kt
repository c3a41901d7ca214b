package ru.albetro.api.common

import androidx.lifecycle.MutableLiveData
import app.base.LiveDataSource

/**
 * Класс, содержащий в себе один ЛайвДата, отправляющий результат и предоставляющий данные для проверки результатов.
 * Для получения данных используйте конструкцию getLiveData().observe(this) {}
 * REQUEST - something, extended ApiRequest
 */

abstract class SingleLiveModelResponse<REQUEST: ApiRequest, Answer> : SingleModelResponse<REQUEST>(), LiveDataSource<Answer> {
    private val liveResult = MutableLiveData<Answer>()
    override val liveData: MutableLiveData<Answer>
        get() = liveResult
    override fun onSuccess(request: ApiRequest, obj: Any?) {
        liveResult.value = obj as Answer
    }
}
