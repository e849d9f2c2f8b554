package app.mainscreen.base

interface MainScreenStartable {

    /**
     * In BaseMainScreenPresenter this starts the reset and destroy subscriptions.
     */
    fun start()
}
