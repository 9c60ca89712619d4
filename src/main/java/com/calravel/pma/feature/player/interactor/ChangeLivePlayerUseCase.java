/*
 * Records which live player factory type is in use by handing it to the gateway, and reads the
 * current choice back from that gateway as an Optional that may be empty.
 */
package com.calravel.pma.feature.player.interactor;

import com.calravel.pma.common.arch.UseCase;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;

import java.util.Optional;

import javax.inject.Inject;

public class ChangeLivePlayerUseCase implements UseCase<LivePlayerFactoryType, Void> {

    private final LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway;

    @Inject
    public ChangeLivePlayerUseCase(LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway){
        this.livePlayerFactoryTypeGateway = livePlayerFactoryTypeGateway;
    }

    @Override
    public Void execute(LivePlayerFactoryType livePlayerFactoryType) {
        livePlayerFactoryTypeGateway.set(livePlayerFactoryType);
        // The Void result carries nothing, so callers rely only on the gateway update made above.
        return null;
    }

    public Optional<LivePlayerFactoryType> getCurrentLivePlayer(){
        return livePlayerFactoryTypeGateway.getCurrentlyUsed();
    }

}
