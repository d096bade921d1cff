<div>
    <x-alert type="error" message="Saved" />
    <x-forms.text-input label="Name" />
    <x-modal>
        <x-slot:title>Report</x-slot:title>
        <flux:button>Close</flux:button>
        <livewire:counter />
    </x-modal>
</div>
