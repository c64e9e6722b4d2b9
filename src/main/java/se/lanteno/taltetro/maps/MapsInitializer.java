/*
 * Hooks the map feature into the app at startup: App Startup calls create once TalteTroInitializer
 * has run, and create hands off to registerHandlers. That method adds a location publisher factory
 * to the component registry and three fragment factories to the view registry under the keys
 * view-map, view-places and view-placedetail. It also adds a show-action handler to the action
 * registry and a builder for the map cell type to the cell manager.
 */
package se.lanteno.taltetro.maps;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import app.action.ShowActionHandler;
import app.cells.CellManager;

import app.component.ComponentRegistry;

import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.TalteTroInitializer;
import se.lanteno.taltetro.ViewRegistry;

import app.location.LocationPublisher;

import app.map.MapComponentFactory;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.List;

import map.ContentMapFragment;
import map.MapSwitcherFragment;
import map.SingleLocationMapFragment;

public final class MapsInitializer implements Initializer {

    @Override
    public List<Class<? extends Initializer>> dependencies() {
        // App Startup runs TalteTroInitializer before this one, so the registries it relies on are
        // ready first.
        return CollectionsKt.listOf(TalteTroInitializer.class);
    }

    @Override
    public Object create(@NonNull Context context) {
        registerHandlers(context);
        // No object is produced for dependents to use, so the Kotlin Unit singleton is returned.
        return Unit.INSTANCE;
    }

    /**
     * Public, so the same registrations can also be made outside App Startup with a Context.
     */
    public void registerHandlers(@NonNull final Context context) {

        ComponentRegistry.getInstance().registerFactory(new LocationPublisher.Factory());
        ViewRegistry.getInstance().registerView("view-map", new ContentMapFragment.ContentMapFragmentFactory());
        ViewRegistry.getInstance().registerView("view-places", new MapSwitcherFragment.MapSwitcherFragmentFactory());
        ViewRegistry.getInstance().registerView("view-placedetail", new SingleLocationMapFragment.SingleLocationMapFragmentFactory());
        // The action registry took the view names it had when it was made; these are added to it.
        ActionRegistry.getInstance().register(new ShowActionHandler());

        // The Context passed in is used only here, to reach the CellManager instance.
        CellManager.getInstance(context).registerBuilder("map", new MapComponentFactory());
    }

}
